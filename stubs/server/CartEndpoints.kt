// Stand-in shop server: the cart endpoints.
package shopstub

fun cartEndpoints(s: ShopServer) {
}
