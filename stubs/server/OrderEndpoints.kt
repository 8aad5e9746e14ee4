// Stand-in shop server: the order endpoints.
package shopstub

fun orderEndpoints(s: ShopServer) {
}
