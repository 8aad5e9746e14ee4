// Stand-in shop server: the member endpoints.
package shopstub

fun memberEndpoints(s: ShopServer) {
}
