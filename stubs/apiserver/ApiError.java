/*
 * Stand-in for the app's web API (the server behind NetworkConstants.API_URL / API_V2), part of the
 * replacement server in this package: an error answer, sent as HTTP status `code` with the body
 * {"code": code, "message": message} that the app reads as JalderenWebServiceError.
 */
package apiserver;

final class ApiError extends RuntimeException {

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
