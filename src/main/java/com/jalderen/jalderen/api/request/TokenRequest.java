/*
 * Request carrying only what BaseRequest holds, with no fields of its own.
 */
package com.jalderen.jalderen.api.request;

public class TokenRequest extends BaseRequest {
}
