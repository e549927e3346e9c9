// Host API stand-in.
package fleet.lang.intellij.common

import fleet.kernel.plugins.*

class Key<T>

/**
 * Holds only user data; IntelliJ's PsiBuilder also feeds tokens, builds trees.
 */
class PsiBuilder {
  private val userData = mutableMapOf<Key<*>, Any?>()
  fun <T> putUserData(key: Key<T>, value: T) { userData[key] = value }
  fun <T> getUserData(key: Key<T>) = userData[key] as T?
}

class IFileElementType(val language: Any)

class ParserDefinition(language: Any) { val fileNodeType = IFileElementType(language) }

fun ContributionScope.parserDefinition(definition: ParserDefinition) = record("parserDefinition", definition.fileNodeType.language, definition)
fun ContributionScope.psiBuilderCustomizer(language: Any, customize: (PsiBuilder) -> Unit) = record("psiBuilderCustomizer", language, customize)
