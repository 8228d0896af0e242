/*
 * One page of pulled customers with paging metadata and server sync_time.
 */
package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Json

data class CustomerPullResponseDto(
    val data: List<CustomerOutDto>,
    val page: CustomerPageMetaDto,
    @Json(name = "sync_time") val syncTime: String
)
