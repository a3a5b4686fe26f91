/* Stand-in for the VISA C library, the calls the binding makes: it reaches the scope stand-in by
 * TCP on port 5025 of the resource's host, and frames writes as 'W', length, bytes and reads as 'R',
 * most bytes wanted, answered by a length (-1: no reply) and the bytes. */
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define VI_ERROR_INV_OBJECT ((int) 0xBFFF000E)
#define VI_ERROR_RSRC_NFOUND ((int) 0xBFFF0011)
#define VI_ERROR_TMO ((int) 0xBFFF0015)
#define VI_ERROR_IO ((int) 0xBFFF003E)

static int Transfer(int fd, void *data, size_t n, int receive) {
	for (ssize_t k; n > 0; data = (char *) data + k, n -= k)
		if ((k = receive ? recv(fd, data, n, 0) : send(fd, data, n, MSG_NOSIGNAL)) <= 0) return -1;
	return 0;
}

static int Request(int fd, char type, unsigned long n) {
	unsigned char head[5] = {type};
	uint32_t length = htonl(n);
	memcpy(head + 1, &length, 4);
	return Transfer(fd, head, 5, 0);
}

int viOpenDefaultRM(unsigned long *rm) {
	*rm = 0;
	return 0;
}

int viOpen(unsigned long rm, const char *name, unsigned long mode, unsigned long timeout, unsigned long *vi) {
	char host[256];
	struct addrinfo *address;
	if (sscanf(name, "TCPIP0::%255[^:]::inst0::INSTR", host) != 1 || getaddrinfo(host, "5025", NULL, &address)) return VI_ERROR_RSRC_NFOUND;
	int fd = socket(address->ai_family, SOCK_STREAM, 0);
	int failed = connect(fd, address->ai_addr, address->ai_addrlen);
	freeaddrinfo(address);
	if (failed) {close(fd); return VI_ERROR_RSRC_NFOUND;}
	*vi = fd;
	return 0;
}

int viClose(unsigned long vi) {
	return vi == 0 || close(vi) == 0 ? 0 : VI_ERROR_INV_OBJECT;
}

int viWrite(unsigned long vi, unsigned char *buffer, unsigned long count, unsigned long *written) {
	if (Request(vi, 'W', count) || Transfer(vi, buffer, count, 0)) return VI_ERROR_IO;
	*written = count;
	return 0;
}

int viRead(unsigned long vi, unsigned char *buffer, unsigned long count, unsigned long *read) {
	int32_t length;
	if (Request(vi, 'R', count) || Transfer(vi, &length, 4, 1)) return errno == EAGAIN ? VI_ERROR_TMO : VI_ERROR_IO;
	length = ntohl(length);
	if (length < 0) return VI_ERROR_TMO;
	*read = length;
	return Transfer(vi, buffer, length, 1) ? VI_ERROR_IO : 0;
}

/* Only VI_ATTR_TMO_VALUE: the milliseconds a read waits. */
int viSetAttribute(unsigned long vi, unsigned long attribute, unsigned long value) {
	struct timeval timeout = {value / 1000, value % 1000 * 1000};
	return setsockopt(vi, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout) ? VI_ERROR_INV_OBJECT : 0;
}
