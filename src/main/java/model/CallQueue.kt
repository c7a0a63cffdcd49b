/*
 * Holds one queue row's data. Members show as "available / total", e.g. "3 / 5".
 */
package model

class CallQueue(val name: String,
                val number: String,
                val availableMembers: Int,
                val totalMembers: Int,
                val isDirectAvailable: Boolean)
