/*
 * Status names sent to JavaScript in RadarReceiver events.
 */
package com.jalrilin.slate

enum class RadarReceiverStatus {
  OPENED,
  CLOSED,
  ERROR,
  FROZEN,
}
