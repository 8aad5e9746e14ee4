// Stand-in shop server: the mine endpoints.
package shopstub

fun mineEndpoints(s: ShopServer) {
}
