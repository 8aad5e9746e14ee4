// Stand-in shop server: the login endpoints.
package shopstub

fun loginEndpoints(s: ShopServer) {
}
