/*
 * Sends SDK prompts through a single PromptTaskQueue, each as a named task with a priority, and
 * the task body calls the matching method on gameEngine. gameEngine is lateinit, so it must be
 * assigned before any task body runs. Login, login-history and token-expiry prompts use
 * INTERACTION and return the queue's promise. Deletion and block prompts use FORCED and discard
 * it. Several prompts share the name "promptDialog"; how repeated names are handled is up to
 * PromptTaskQueue.
 */
package com.ralledor.core

import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Player
import com.ralledor.core.utils.Promise

internal object DialogPrompts {

    val dialogManager: PromptTaskQueue = PromptTaskQueue()
    lateinit var gameEngine: EngineInterface

    fun showLoginDialog(): Promise<*> {
        return dialogManager.execute("showLoginView}", TaskPriority.INTERACTION) {
            gameEngine.showLoginView()
        }
    }

    fun showLoginHistoryDialog(loginHistories: Array<LoginHistory>): Promise<*> {
        return dialogManager.execute("showLoginHistory", TaskPriority.INTERACTION) {
            gameEngine.showLoginHistory(loginHistories)
        }
    }

    /**
     * The prompt is queued only when deregister is non-null and its status is true; a null
     * deregister queues nothing.
     */
    fun checkAccountDeregistration(account: Player) {
        val deregistration = account.deregister
        if (deregistration?.status == true) {
            dialogManager.execute("promptDialog", TaskPriority.FORCED) {
                gameEngine.promptAccountDeletion(deregistration)
            }
        } else {
            Promise.resolvedPromise(Unit)
        }
    }

    fun showTokenExpiredDialog(): Promise<*> {
        return dialogManager.execute("promptDialog", TaskPriority.INTERACTION) {
            gameEngine.promptPlayerTokenExpired()
        }
    }

    fun showIpBlockDialog(errorMessage: String) {
        dialogManager.execute("promptDialog", TaskPriority.FORCED) {
            gameEngine.promptIPBlock(errorMessage)
        }
    }

    fun showDeviceBlockDialog(errorMessage: String) {
        dialogManager.execute("promptDialog", TaskPriority.FORCED) {
            gameEngine.promptDeviceBlock(errorMessage)
        }
    }

    fun showPlayerBlockDialog(errorMessage: String) {
        dialogManager.execute("promptDialog", TaskPriority.FORCED) {
            gameEngine.promptPlayerBlock(errorMessage)
        }
    }

}
