// Host API stand-in.
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.lang.intellij.common.PsiBuilder

class TypeScriptParser(val dialect: JSLanguageDialect, val builder: PsiBuilder)
