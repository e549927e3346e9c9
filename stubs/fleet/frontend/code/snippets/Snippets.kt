// Host API stand-in.
package fleet.frontend.code.snippets

import fleet.kernel.plugins.*
import java.io.InputStream
import org.tomlj.Toml

fun readSnippetsFromToml(stream: InputStream) = Toml.parse(stream).toMap().mapValues { it.value as String }
fun ContributionScope.snippets(id: String, read: () -> Map<String, String>) = record("snippets", id, read)
