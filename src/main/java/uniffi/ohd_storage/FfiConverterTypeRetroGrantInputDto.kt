/*
 * Encodes a RetroGrantInputDto as nothing more than its single CreateGrantInputDto field, passing
 * read, allocationSize and write to that type's converter, so both encodings are byte-for-byte
 * identical.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeRetroGrantInputDto: FfiConverterRustBuffer<RetroGrantInputDto> {
    override fun read(buf: ByteBuffer): RetroGrantInputDto {
        return RetroGrantInputDto(
            FfiConverterTypeCreateGrantInputDto.read(buf),
            )
    }

    override fun allocationSize(value: RetroGrantInputDto) = (
            FfiConverterTypeCreateGrantInputDto.allocationSize(value.`input`)
    )

    override fun write(value: RetroGrantInputDto, buf: ByteBuffer) {
            FfiConverterTypeCreateGrantInputDto.write(value.`input`, buf)
    }
}
