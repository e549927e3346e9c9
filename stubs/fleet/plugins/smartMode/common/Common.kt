// Host API stand-in.
package fleet.plugins.smartMode.common

import fleet.kernel.plugins.*

class AdhocProjectConfiguration(val id: String, val kind: String)

fun ContributionScope.adhocProjectConfigurator(mediaType: String, get: () -> AdhocProjectConfiguration) = record("configurator", mediaType, get)
