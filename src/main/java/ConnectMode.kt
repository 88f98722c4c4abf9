/**
 * Three fixed connection modes, plain constants that carry no data.
 */
enum class ConnectMode { Smart, ByList, Full }
