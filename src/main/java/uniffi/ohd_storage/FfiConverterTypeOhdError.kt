/*
 * Maps OhdException to and from a byte buffer as a four-byte integer tag that picks the variant,
 * followed by that variant's string fields. read switches on the tag to rebuild the matching
 * subclass. allocationSize adds the tag's 4 bytes to the variant's string sizes so the buffer can
 * be sized before writing. write emits the same tag and fields in the same order. read and write
 * share the numbers 1 to 5, so changing them on one side alone breaks decoding.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeOhdError : FfiConverterRustBuffer<OhdException> {
    override fun read(buf: ByteBuffer): OhdException {
        // The tag is consumed first, and any tag outside 1 to 5 throws a RuntimeException instead
        // of yielding a default variant. For two-string variants the strings follow in the order
        // write emits them, code before message.
        return when(buf.getInt()) {
            1 -> OhdException.OpenFailed(
                FfiConverterString.read(buf),
                )
            2 -> OhdException.Auth(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            3 -> OhdException.InvalidInput(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // NotFound carries no payload, so nothing after the tag is read.
            4 -> OhdException.NotFound()
            5 -> OhdException.Internal(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: OhdException): ULong {
        // Example: a NotFound value needs only 4 bytes, while OpenFailed needs 4 plus its
        // message's size, since it has no code field.
        return 4UL + when(value) {
            is OhdException.OpenFailed -> (
                FfiConverterString.allocationSize(value.`message`)
            )
            is OhdException.Auth -> (
                FfiConverterString.allocationSize(value.`code`) +
                FfiConverterString.allocationSize(value.`message`)
            )
            is OhdException.InvalidInput -> (
                FfiConverterString.allocationSize(value.`code`) +
                FfiConverterString.allocationSize(value.`message`)
            )
            is OhdException.NotFound -> 0UL
            is OhdException.Internal -> (
                FfiConverterString.allocationSize(value.`code`) +
                FfiConverterString.allocationSize(value.`message`)
            )
        }
    }

    override fun write(value: OhdException, buf: ByteBuffer) {
        when(value) {
            is OhdException.OpenFailed -> {
                buf.putInt(1)
                FfiConverterString.write(value.`message`, buf)
                Unit
            }
            is OhdException.Auth -> {
                buf.putInt(2)
                FfiConverterString.write(value.`code`, buf)
                FfiConverterString.write(value.`message`, buf)
                Unit
            }
            is OhdException.InvalidInput -> {
                buf.putInt(3)
                FfiConverterString.write(value.`code`, buf)
                FfiConverterString.write(value.`message`, buf)
                Unit
            }
            is OhdException.NotFound -> {
                buf.putInt(4)
                Unit
            }
            is OhdException.Internal -> {
                buf.putInt(5)
                FfiConverterString.write(value.`code`, buf)
                FfiConverterString.write(value.`message`, buf)
                Unit
            }
        }
    }

}
