// Host API stand-in.
package fleet.frontend.debug

import fleet.kernel.plugins.*

fun interface AttachToProcessHandler { fun attachTask(commandLine: List<String>): Any? }

fun ContributionScope.attachToProcessHandler(debuggerId: String, handler: Any) = record("attachHandler", debuggerId, handler)
