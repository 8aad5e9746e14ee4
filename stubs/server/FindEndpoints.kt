// Stand-in shop server: the find endpoints.
package shopstub

fun findEndpoints(s: ShopServer) {
}
