// Stand-in shop server: the home endpoints.
package shopstub

fun homeEndpoints(s: ShopServer) {
}
