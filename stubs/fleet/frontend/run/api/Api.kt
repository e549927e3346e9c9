// Host API stand-in.
package fleet.frontend.run.api

import fleet.kernel.plugins.*
import kotlinx.serialization.KSerializer

class TaskSpec(val type: String) {
  var icon: Any? = null
  var fields = listOf<String>()
  fun schemaBuilder(build: TaskSpec.() -> Unit) = build()
}

class RunTasks(val scope: ContributionScope) {
  fun task(type: String, build: TaskSpec.() -> Unit) = scope.record("task", TaskSpec(type).apply(build))
}

fun ContributionScope.runTasks(build: RunTasks.() -> Unit) = RunTasks(this).build()

fun TaskSpec.defineSchemaByClass(serializer: KSerializer<*>, describe: () -> String = { "" }) {
  fields = List(serializer.descriptor.elementsCount, serializer.descriptor::getElementName)
}

fun ContributionScope.runAnythingPresentation(type: String, present: Any) = record("runAnything", type, present)
fun ContributionScope.toolchain(executable: String, version: (String) -> String?) = record("toolchain", executable, version)
fun <T> ContributionScope.runWithoutBackend(type: String, process: (T) -> ProcessBuilder) = record("runWithoutBackend", type, process)
