/*
 * Holds one request's HTTP timings in milliseconds, all starting at zero.
 */
package queen.com.aliyun.common.network;

class AlivcHttpMetrics {
    long connectTimeMs = 0;
    long sendTimeMs = 0;
    long readTimeMs = 0;
    long responseTimeMs = 0;
    long totalTimeMs = 0;
}
