package uniffi.ohd_storage

// Marker object standing in for a missing pointer.
object NoPointer
