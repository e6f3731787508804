/*
 * Holds a description and name with search-engine title, description and keywords, plus a timing
 * breakdown.
 */
package xyz.fenveza.relaxation.api.model

data class PrivacyResponse(
        val description: String = "",
        val name: String = "",
        val seo_description: String = "",
        val seo_keywords: String = "",
        val seo_title: String = "",
        val time: Time = Time()
) {
    /**
     * Same five timing fields as the top-level Time class, each defaulting to 0.0.
     */
    data class Time(
            val action: Double = 0.0,
            val checkSignature: Double = 0.0,
            val connect: Double = 0.0,
            val reset: Double = 0.0,
            val total: Double = 0.0
    )
}
