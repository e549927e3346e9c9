// Host API stand-in.
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.lang.intellij.common.PsiBuilder

class FlowJSParser(val builder: PsiBuilder)
