/*
 * Forwards each Int as a Boolean that is true only above zero, so 2 gives true and 0 or -1 false.
 */
package com.cyvitix.billing.api.datasource

import kotlinx.coroutines.flow.FlowCollector

class SkuFlowBooleanMapper(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        collector.emit(value > 0)
    }

}
