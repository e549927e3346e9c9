// Host API stand-in.
package fleet.frontend.code.formatter.api

import fleet.kernel.plugins.*

fun fleetFormatterApiFormatterAdapter() = "formatter API adapter"
fun ContributionScope.registerFleetFrontendFormatter(ids: List<String>, enabled: Boolean, adapter: Any) = record("formatter", ids, enabled, adapter)
