/*
 * Converts a list of AuditEntryDto to and from a byte buffer as a 4-byte count followed by each
 * element, handing every element to FfiConverterTypeAuditEntryDto.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAuditEntryDto: FfiConverterRustBuffer<List<AuditEntryDto>> {
    override fun read(buf: ByteBuffer): List<AuditEntryDto> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeAuditEntryDto.read(buf)
        }
    }

    override fun allocationSize(value: List<AuditEntryDto>): ULong {
        val sizeForLength = 4UL
        // Example: two entries sized 10 and 6 bytes give 4 + 16 = 20.
        val sizeForItems = value.map { FfiConverterTypeAuditEntryDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AuditEntryDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAuditEntryDto.write(it, buf)
        }
    }
}
