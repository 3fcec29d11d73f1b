// Stand-in for the uni-app host runtime, which no registry serves: the error object it hands to pages.
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

open class UniError(val errSubject: String, val errCode: Number, val errMsg: String) : UTSError(errMsg) {
    override fun toString(): String = "UniError($errSubject, $errCode, $errMsg)"
}
