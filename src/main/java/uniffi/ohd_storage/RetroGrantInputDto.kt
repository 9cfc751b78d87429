package uniffi.ohd_storage

/** A grant issued after the fact for a case. */
data class RetroGrantInputDto(
    var input: CreateGrantInputDto,
) {
    companion object
}
