/*
 * Resolves a hostname by sending one A query over UDP to a given server on port 53 and parsing the
 * reply with DnsMessageParser. Each call picks a random 16-bit ID, which parseResponse checks
 * against the reply.
 */
package com.renvozo.fastdns.service.dns;

import com.renvozo.fastdns.Fastdns.Address;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Random;

/**
 * udp请求，进行域名解析的请求process
 */
public class UdpDnsResolver {

    private static final Random random = new SecureRandom();

    /**
     * header+question+answer+authoritative
     *
     * @param message
     * @param server
     * @param timeoutMillis
     * @return
     * @throws Throwable
     */
    private byte[] sendUdpQuery(byte[] message, String server, int timeoutMillis) throws Throwable {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(server);
            socket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(message, message.length);
            socket.setSoTimeout(timeoutMillis);
            // udp需要做一次连接
            socket.connect(address, 53);
            socket.send(packet);
            // 第一个参数是字节buf缓存，第二个参数是将要接受的字节数
            packet = new DatagramPacket(new byte[1500], 1500);
            socket.receive(packet);
            // This is the whole 1500-byte buffer, not trimmed to the received length; the parser
            // reads only as many records as the header counts.
            return packet.getData();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public Address[] resolve(String hostname, String dnsServer, int timeoutMillis) throws Throwable {
        int id;
        synchronized (random) {
            // Masking keeps the low 16 bits, e.g. nextInt() = -1 gives 0xFFFF. The lock is taken
            // because all resolvers share one Random.
            id = 0xffff & random.nextInt();
        }
        byte[] query = DnsMessageParser.buildQuery(hostname, id);
        byte[] response = sendUdpQuery(query, dnsServer, timeoutMillis);
        if (response == null) {
            return null;
        }
        return DnsMessageParser.parseResponse(response, id, hostname);
    }

}
