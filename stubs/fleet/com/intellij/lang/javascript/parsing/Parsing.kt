// Host API stand-in.
package fleet.com.intellij.lang.javascript.parsing

import fleet.lang.intellij.common.*
import java.util.function.Function

object JSParsingContextUtil {
  val PARSER_FACTORY_KEY = Key<Function<PsiBuilder, Any>>()
}
