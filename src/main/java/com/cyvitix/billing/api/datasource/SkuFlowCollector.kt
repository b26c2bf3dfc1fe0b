/*
 * Exposes an Int flow as a Boolean flow; each collection collects the upstream anew through
 * SkuFlowBooleanMapper.
 */
package com.cyvitix.billing.api.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SkuFlowCollector(
    private val upstream: Flow<Int>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SkuFlowBooleanMapper(collector))
    }
}
