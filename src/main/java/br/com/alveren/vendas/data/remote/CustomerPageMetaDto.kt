/*
 * Paging metadata for customer lists; nextOffset is nullable, and hasMore flags further pages.
 */
package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Json

data class CustomerPageMetaDto(
    val limit: Int,
    val offset: Int,
    val returned: Int,

    @Json(name = "has_more")
    val hasMore: Boolean,

    @Json(name = "next_offset")
    val nextOffset: Int?
)
