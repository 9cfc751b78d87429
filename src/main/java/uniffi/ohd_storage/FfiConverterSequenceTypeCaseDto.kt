/*
 * Serializes List<CaseDto> as an Int count followed by the elements in order; write and read must
 * share this layout, because read relies on the count to know how many cases to decode.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeCaseDto: FfiConverterRustBuffer<List<CaseDto>> {
    override fun read(buf: ByteBuffer): List<CaseDto> {
        val len = buf.getInt()
        // A negative count makes List throw IllegalArgumentException.
        return List(len) {
            FfiConverterTypeCaseDto.read(buf)
        }
    }

    override fun allocationSize(value: List<CaseDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeCaseDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<CaseDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeCaseDto.write(it, buf)
        }
    }
}
