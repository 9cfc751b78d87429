/*
 * Plain exception with only a message, separate from OhdException.Internal.
 */
package uniffi.ohd_storage

class InternalException(message: String) : kotlin.Exception(message)
