// Stand-in shop server: the product endpoints.
package shopstub

fun productEndpoints(s: ShopServer) {
}
