/*
 * Models travel directions and gives each a short code and a display title. Both members start a
 * local string at a default and overwrite it case by case, so the constants that skip a case keep
 * that default. There are no serialized names here, unlike the sibling enums.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

enum class ATDirection {
    North,
    South,
    East,
    West,
    NorthSouth,
    EastWest,
    Any,
    AllDirections,
    Unknown;

    /**
     * Single compass points give one letter and the paired directions two, for example NorthSouth
     * yields "NS" and West yields "W".
     */
    fun abbreviation(): String {
        var string: String = ""

        when (this) {
            ATDirection.North -> {
                string = "N"
            }

            ATDirection.South -> {
                string = "S"
            }

            ATDirection.East -> {
                string = "E"
            }

            ATDirection.West -> {
                string = "W"
            }

            ATDirection.NorthSouth -> {
                string = "NS"
            }

            ATDirection.EastWest -> {
                string = "EW"
            }

            ATDirection.Any, ATDirection.AllDirections, ATDirection.Unknown -> {}
        }
        // If the current direction is Any, AllDirections or Unknown then just
        // return an empty string.
        return string
    }

    /**
     * Single directions gain a "bound" suffix, but NorthSouth and EastWest return their bare
     * names; Any and AllDirections keep the starting "Any Direction", while Unknown is replaced
     * with "Unknown".
     */
    val boundTitle: String
        get() {
            var string: String = "Any Direction"

            when (this) {
                ATDirection.North -> {
                    string = "Northbound"
                }

                ATDirection.South -> {
                    string = "Southbound"
                }

                ATDirection.East -> {
                    string = "Eastbound"
                }

                ATDirection.West -> {
                    string = "Westbound"
                }

                ATDirection.NorthSouth -> {
                    string = "NorthSouth"
                }

                ATDirection.EastWest -> {
                    string = "EastWest"
                }

                ATDirection.Any, ATDirection.AllDirections -> {}
                ATDirection.Unknown -> {
                    string = "Unknown"
                }
            }
            return string
        }
}
