/*
 * Builds an Api on the shared Retrofit client, anew on each call.
 */
package xyz.fenveza.relaxation.api

class AppRest {
    fun api(): Api = apiClient.getClient().create(Api::class.java)
}
