/*
 * Builds DNS query packets that ask one A-record question and parses the UDP reply into Address
 * objects. buildQuery writes the 12-byte header, then writeQuestion and writeName encode the
 * hostname as length-prefixed labels. parseResponse checks the reply ID and the recursion flags,
 * skips the echoed questions and walks the answers through readAnswers and readRecord. Names are
 * read from the stream by readName, and compression pointers are followed into the whole message
 * array by readNameAt, so every reader needs both the stream and the raw bytes it wraps.
 */
package com.renvozo.fastdns.service.dns;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns.Address;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.internal.LocalService;
import com.renvozo.fastdns.util.FlagSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.IDN;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Dns Message Parser，build dq query and response a.k.a parse dns response.
 */
public class DnsMessageParser {

    /**
     * Reads the four RDATA bytes of an A record and formats them as a dotted IPv4 string;
     * getByAddress with a 4-byte array does no network lookup. The TTL is narrowed to int, and the
     * queried hostname is passed along rather than the record's owner name.
     */
    private static Address readARecord(DataInputStream dataInputStream, long ttl, String hostname) throws IOException {
        byte[] ip = new byte[4];
        dataInputStream.readFully(ip);
        InetAddress inetAddress = InetAddress.getByAddress(ip);
        String hostnameAddress = inetAddress.getHostAddress();
        if (TextUtils.isEmpty(hostnameAddress)) {
            return null;
        }
        return new Address(hostnameAddress, LocalService.getServiceName(), (int) ttl, hostname, "");
    }

    /**
     * Reads one resource record: owner name, type, class, TTL and RDATA length, then branches on
     * the type. Only A (1) and CNAME (5) produce an Address. Any other type is skipped byte by
     * byte using rdLength, which keeps the stream aligned on the next record.
     */
    private static Address readRecord(String hostname, DataInputStream in, byte[] message) throws IOException {
        readName(in, message);
        int type = in.readUnsignedShort();
        in.readUnsignedShort(); // class
        // The TTL is an unsigned 32-bit value read as two 16-bit halves; for example, halves
        // 0x0001 and 0x2C00 give 65536 + 11264 = 76800 seconds.
        long ttl1 = in.readUnsignedShort();
        long ttl2 = in.readUnsignedShort();
        long ttl = (ttl1 << 16) + ttl2;
        int rdLength = in.readUnsignedShort();
        switch (type) {
            case 0x01:
                // a record，一般用于解析ip地址，由于我们的解析到的是IPV4的地址，所以a字段为4个字节
                return readARecord(in, ttl, hostname);
            case 0x05:
                //cname
                return readCnameRecord(in, message);
            default:
                for (int i = 0; i < rdLength; ++i) {
                    in.readByte();
                }
                return null;
        }
    }

    /**
     * 读取一个dns package名字的格式
     *
     * @param in
     * @param message
     * @return
     * @throws IOException
     */
    private static String readName(DataInputStream in, byte[] message) throws IOException {
        // A plain label is a length byte followed by that many bytes, decoded with IDN.toUnicode,
        // and the rest of the name is read recursively until a zero byte. A length byte with its
        // top two bits set starts a two-byte pointer, which ends the name in the stream; its
        // target is resolved in the message array. If the pointer chain loops, this returns the
        // null that readNameAt gives.
        String tmp = null;
        int len = in.readUnsignedByte();
        // 判断一下第一位以及第二位是否已经是1，如果是，则是一个指针，后面会跟两位code，16位bit的前两位是1,0xC000 = 11000000 00000000
        if ((len & 0xc0) == 0xc0) {
            int code = in.readUnsignedByte();
            // 得到16位偏移量，bit前2位已经是1了，所以去掉规则位数即可，偏移量从整个message的开头算起。
            int offset = ((len & 0x3f) << 8) + code;
            HashSet visited = new HashSet();
            visited.add(offset);
            // 这里由于已经是偏移量了，所以可以直接通过message获取，而不是流读取
            tmp = readNameAt(message, offset, visited);
        } else if (len == 0) {
            return "";
        } else {
            final byte[] buf = new byte[len];
            in.readFully(buf);
            final String seg = IDN.toUnicode(new String(buf));
            final String remains = readName(in, message);
            if (remains.length() > 0) {
                return seg + "." + remains;
            } else {
                return seg;
            }
        }
        return tmp;
    }

    /**
     * Resolves a name by absolute offset without moving the stream. Every pointer target is added
     * to visited before it is followed, so a chain that revisits an offset stops with a warning
     * and null instead of recursing forever. Labels here are decoded with the default charset
     * only, not through IDN.
     */
    private static String readNameAt(byte[] message, int offset, HashSet<Integer> visited) throws IOException {
        final int len = message[offset] & 0xff;
        if ((len & 0xc0) == 0xc0) {
            final byte next = message[offset + 1];
            final int ptr = ((len & 0x3f) << 8) + (next & 0xff);
            if (visited.contains(ptr)) {
                Logger2.warn("Cyclic offsets detected.");
                return null;
            }
            visited.add(ptr);
            return readNameAt(message, ptr, visited);
        } else if (len == 0) {
            return "";
        } else {
            final String seg = new String(message, offset + 1, len);
            final String remains = readNameAt(message, offset + 1 + len, visited);
            if (remains.length() > 0) {
                return seg + "." + remains;
            } else {
                return seg;
            }
        }
    }

    /**
     * 跳过没用的dns记录，例如question
     *
     * @param in
     * @param message
     * @param count
     * @throws IOException
     */
    private static void skipRecords(DataInputStream in, byte[] message, int count) throws IOException {
        // Question entries carry only a name, a type and a class, with no TTL or RDATA, so they
        // are skipped without any length field.
        while (count > 0) {
            readName(in, message);
            in.readUnsignedShort(); // type
            in.readUnsignedShort(); // class
            count--;
        }
    }

    /**
     * writeName writes to out directly, and dos wraps the same stream without buffering, so QTYPE
     * 1 (A) and QCLASS 1 (IN) land after the name.
     */
    private static void writeQuestion(OutputStream out, String hostname) throws IOException {
        final DataOutputStream dos = new DataOutputStream(out);
        writeName(out, hostname);
        dos.writeShort(1);
        dos.writeShort(1);
    }

    /**
     * Splits the hostname on the ASCII dot and its ideographic and full-width variants, then
     * punycode-encodes each label and writes it after a one-byte length; the final zero byte is
     * the root label. Example: "a.bc" becomes 1 'a' 2 'b' 'c' 0.
     */
    private static void writeName(OutputStream out, String hostname) throws IOException {
        final String[] parts = hostname.split("[.\u3002\uff0e\uff61]");
        for (String part : parts) {
            final byte[] data = IDN.toASCII(part).getBytes();
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        out.write(0);
    }

    /**
     * The header holds the ID (only its low 16 bits survive the short cast) and then counts of one
     * question and zero answer, authority and additional records. Writing to memory does not fail
     * in practice, so an IOException is turned into an AssertionError.
     */
    public static byte[] buildQuery(String hostname, int id){
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        final FlagSet flags = new FlagSet();
        flags.addFlag(8); // RD.
        try {
            dataOutputStream.writeShort((short)id);
            dataOutputStream.writeShort((short)flags.getFlags());
            dataOutputStream.writeShort(1);
            dataOutputStream.writeShort(0);
            dataOutputStream.writeShort(0);
            dataOutputStream.writeShort(0);
            dataOutputStream.flush();
            writeQuestion(byteArrayOutputStream, hostname);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    private static Address[] readAnswers(String hostname, DataInputStream in, byte[] message, int answerCount) throws IOException {
        String cname = "";
        final List addresses = new LinkedList<>();
        while (answerCount > 0) {
            Address address = readRecord(hostname, in, message);
            if (address != null && !TextUtils.isEmpty(address.cname)) {
                cname = address.cname;
            }
            if (address != null && !TextUtils.isEmpty(address.ip)) {
                address.cname = cname;
                addresses.add(address);
            }
            answerCount--;
        }
        return (Address[]) addresses.toArray(new Address[addresses.size()]);
    }

    /**
     * 解析指定的udp dns查询包
     *
     * @param message
     * @param id
     * @param hostname
     * @return
     * @throws IOException
     */
    public static Address[] parseResponse(byte[] message, int id, String hostname) throws IOException {
        // 传进来的message是header+questions+answers+authoritative
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        // identify
        int receivedId = in.readUnsignedShort();
        // A mismatched ID means the datagram does not answer this query, so the result is null and
        // LocalService moves on to the next server.
        if (receivedId != id) {
            Logger2.debug("Hostname[%s], the answer id %d != %d",
                    hostname, receivedId, id);
            return null;
        }
        // parse flags  0x0100=0000 00010000 0000
        int flags = in.readUnsignedShort();   // 0x0180=0000  00011000 0000
        // Example: flags 0x8180 give bit 8 = 1 and bit 7 = 1, so parsing continues; a reply with
        // either bit clear makes the whole result null.
        boolean recursionDesired = ((flags >> 8) & 1) == 1;  // RD=1 recursion desired
        boolean recursionAvailable = ((flags >> 7) & 1) == 1; // RA=1 recursion available
        if (recursionAvailable && recursionDesired) {
            int qdCount = in.readUnsignedShort();
            int anCount = in.readUnsignedShort();
            in.readUnsignedShort(); // nsCount
            in.readUnsignedShort(); // arCount
            // Records are read in sequence, so the questions must be consumed before the answers;
            // the authority and additional sections are never read.
            skipRecords(in, message, qdCount);
            return readAnswers(hostname, in, message, anCount);
        } else {
            Logger2.debug("Hostname[%s] the dns server cant support recursion.", hostname);
            return null;
        }
    }

    /**
     * The CNAME target is read as a name, and the name encoding marks its own end, so rdLength is
     * not consulted. An empty or null name gives null, which readAnswers ignores.
     */
    private static Address readCnameRecord(DataInputStream input, byte[] message) throws IOException {
        final String cname = readName(input, message);
        // 标准的cname最后还是会跟a记录和ip信息，一般不会单独返回cname，但是可能存在
        if (TextUtils.isEmpty(cname)) {
            return null;
        }
        return new Address("", "", 0, "", cname);
    }
}
