// Stand-in shop server: the group endpoints.
package shopstub

fun groupEndpoints(s: ShopServer) {
}
