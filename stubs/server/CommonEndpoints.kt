// Stand-in shop server: the common endpoints.
package shopstub

fun commonEndpoints(s: ShopServer) {
}
