/*
 * Reads and writes a small stored record by hand in protobuf wire format: one optional nested
 * token holding an access string, an expiry number and a refresh string. parseFrom walks the outer
 * tags and hands the nested bytes to ZxToken.parse under a length limit; writeTo emits the outer
 * tag, a length from ZxToken.size, then ZxToken.write. Both message objects are immutable, and the
 * builder can only keep or drop the token.
 */
package com.valdenor.login;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's proto DataStore record (file app_data_store.pb), a protobuf-lite message:
 * <pre>
 * message AppProto { ZxToken zx_token = 1; }
 * message ZxToken { string access_token = 1; int64 expire_in = 2; string refresh_token = 3; }
 * </pre>
 */
public final class AppProto {
    private static final AppProto DEFAULT_INSTANCE = new AppProto(null);
    private final ZxToken zxToken;

    private AppProto(ZxToken zxToken) {
        this.zxToken = zxToken;
    }

    public static AppProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** An unset token reads as the empty one, as in generated code. */
    public ZxToken getZxToken() {
        return zxToken == null ? ZxToken.DEFAULT_INSTANCE : zxToken;
    }

    public Builder toBuilder() {
        return new Builder(zxToken);
    }

    public static AppProto parseFrom(InputStream input) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(input);
        ZxToken token = null;
        // readTag gives 0 at the end of input, which ends the loop.
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // Field 1 with the length-delimited wire type, tag value 10; its length prefix becomes
            // a limit so the nested parse stops at the token's end, and popLimit restores the
            // outer bound.
            if (tag == (1 << 3 | WireFormat.WIRETYPE_LENGTH_DELIMITED)) {
                int limit = in.pushLimit(in.readRawVarint32());
                token = ZxToken.parse(in);
                in.popLimit(limit);
            } else if (!in.skipField(tag)) {
                break;
            }
        }
        return new AppProto(token);
    }

    public void writeTo(OutputStream output) throws IOException {
        CodedOutputStream out = CodedOutputStream.newInstance(output);
        // With no token nothing is written, so the default record serializes to zero bytes.
        if (zxToken != null) {
            out.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            // The length prefix must equal what write emits; size leaves out exactly the same
            // default fields that write skips.
            out.writeUInt32NoTag(zxToken.size());
            zxToken.write(out);
        }
        // CodedOutputStream buffers its output, so without flush the bytes may never reach the
        // stream.
        out.flush();
    }

    public static final class Builder {
        private ZxToken zxToken;

        private Builder(ZxToken zxToken) {
            this.zxToken = zxToken;
        }

        public Builder clearZxToken() {
            zxToken = null;
            return this;
        }

        public AppProto build() {
            return new AppProto(zxToken);
        }
    }

    public static final class ZxToken {
        static final ZxToken DEFAULT_INSTANCE = new ZxToken("", 0, "");
        private final String accessToken;
        private final long expireIn;
        private final String refreshToken;

        private ZxToken(String accessToken, long expireIn, String refreshToken) {
            this.accessToken = accessToken;
            this.expireIn = expireIn;
            this.refreshToken = refreshToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpireIn() {
            return expireIn;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        static ZxToken parse(CodedInputStream in) throws IOException {
            String access = "";
            long expire = 0;
            String refresh = "";
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag) {
                    // Tags 10, 16 and 26: fields 1 and 3 as length-delimited strings, field 2 as a
                    // varint.
                    case 1 << 3 | WireFormat.WIRETYPE_LENGTH_DELIMITED:
                        access = in.readStringRequireUtf8();
                        break;
                    case 2 << 3 | WireFormat.WIRETYPE_VARINT:
                        expire = in.readInt64();
                        break;
                    case 3 << 3 | WireFormat.WIRETYPE_LENGTH_DELIMITED:
                        refresh = in.readStringRequireUtf8();
                        break;
                    default:
                        // Unknown fields are skipped and dropped, so they don't survive a later
                        // write.
                        if (!in.skipField(tag)) {
                            return new ZxToken(access, expire, refresh);
                        }
                }
            }
            return new ZxToken(access, expire, refresh);
        }

        /**
         * Example: access "abc" with expiry 7200 and no refresh gives 1+1+3 = 5 bytes for field 1,
         * plus 1 tag byte and 2 varint bytes for field 2, 8 in all.
         */
        int size() {
            return (accessToken.isEmpty() ? 0 : CodedOutputStream.computeStringSize(1, accessToken))
                    + (expireIn == 0 ? 0 : CodedOutputStream.computeInt64Size(2, expireIn))
                    + (refreshToken.isEmpty() ? 0 : CodedOutputStream.computeStringSize(3, refreshToken));
        }

        void write(CodedOutputStream out) throws IOException {
            if (!accessToken.isEmpty()) {
                out.writeString(1, accessToken);
            }
            if (expireIn != 0) {
                out.writeInt64(2, expireIn);
            }
            if (!refreshToken.isEmpty()) {
                out.writeString(3, refreshToken);
            }
        }
    }
}
