// Host API stand-in.
package fleet.kernel.plugins

interface Plugin<T> {
  val key: Key<T>
  fun ContributionScope.load(pluginScope: PluginScope)
  interface Key<T>
}

class PluginScope

class ContributionScope {
  val registrations = mutableListOf<Pair<Any, List<Any?>>>()
  fun record(kind: Any, vararg args: Any?) { registrations += kind to args.toList() }
  operator fun get(kind: Any) = registrations.filter { it.first == kind }.map { it.second }
  fun new(type: Any, init: (MutableMap<String, Any?>) -> Unit) = record(type, mutableMapOf<String, Any?>().also(init))
}

fun ContributionScope.worker(work: () -> Unit) = record("worker", work)

fun loadPlugin(plugin: Plugin<*>) = ContributionScope().apply {
  with(plugin) { load(PluginScope()) }
  for (worker in this["worker"]) (worker[0] as () -> Unit)()
}
