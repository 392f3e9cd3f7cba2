/*
 * Flips the wrapped row's check state each time it runs.
 */
package app.tasks

import app.layout.RunnableWrapper
import app.layout.SettingsRow

class ToggleCheckAction(v: SettingsRow) : RunnableWrapper(v) {
    override fun run() {
        val v = this.view as SettingsRow
        v.setCheck(!v.getCheck())
    }
}
