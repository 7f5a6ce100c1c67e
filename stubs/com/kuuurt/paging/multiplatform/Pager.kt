// Stand-in for kuuurt multiplatform-paging (not served): hands the paging on to androidx.paging, which does the work.
package com.kuuurt.paging.multiplatform

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * One loaded page: its items, its key and how to get the keys of the pages around it.
 */
class PagingResult<K : Any, V : Any>(
  val items: List<V>,
  val currentKey: K,
  val prevKey: () -> K?,
  val nextKey: () -> K?
)

/**
 * Pages loaded by getItems(key, loadSize), starting at initialKey. There is no page before the
 * initial one; a null next key ends the list.
 */
class Pager<K : Any, V : Any>(
  clientScope: CoroutineScope,
  config: PagingConfig,
  private val initialKey: K,
  private val getItems: suspend (K, Int) -> PagingResult<K, V>
) {
  private val pager = androidx.paging.Pager(config, initialKey) {
    object : PagingSource<K, V>() {
      override suspend fun load(params: LoadParams<K>): LoadResult<K, V> {
        val key = params.key ?: initialKey
        return try {
          val result = getItems(key, params.loadSize)
          LoadResult.Page(
            data = result.items,
            prevKey = if (key == initialKey) null else result.prevKey(),
            nextKey = result.nextKey()
          )
        } catch (e: Exception) {
          LoadResult.Error(e)
        }
      }

      override fun getRefreshKey(state: PagingState<K, V>): K? = null
    }
  }

  val pagingData: Flow<PagingData<V>> = pager.flow
}
