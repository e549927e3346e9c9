// Host API stand-in.
package fleet.lang.intellij.common

import fleet.kernel.plugins.ContributionScope

class Key<T>

@Suppress("UNCHECKED_CAST")
class PsiBuilder {
  private val userData = mutableMapOf<Key<*>, Any?>()
  fun <T> putUserData(key: Key<T>, value: T) { userData[key] = value }
  fun <T> getUserData(key: Key<T>) = userData[key] as T?
}

class IFileElementType(val language: Any)

class ParserDefinition(language: Any) {
  val fileNodeType = IFileElementType(language)
}

fun ContributionScope.parserDefinition(language: Any, definition: ParserDefinition) = record("parserDefinition", language, definition)
fun ContributionScope.psiBuilderCustomizer(language: Any, customize: (PsiBuilder) -> Unit) = record("psiBuilderCustomizer", language, customize)
