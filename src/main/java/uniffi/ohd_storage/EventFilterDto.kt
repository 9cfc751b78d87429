package uniffi.ohd_storage

/** Which events a query or count covers; empty lists and nulls do not filter. */
data class EventFilterDto(
    var fromMs: Long?,
    var toMs: Long?,
    var eventTypesIn: List<String>,
    var eventTypesNotIn: List<String>,
    var includeDeleted: Boolean,
    var limit: Long?,
    var visibility: String?,
    var sourceIn: List<String>,
) {
    companion object
}
