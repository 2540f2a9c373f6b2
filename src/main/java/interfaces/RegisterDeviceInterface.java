/*
 * Three-way callback for device registration. Success, not-available and failed each receive the
 * same HttpResponse wrapping a RegisterDeviceResponse, so the implementer inspects the response
 * itself.
 */
package interfaces;

import http.HttpResponse;

import models.RegisterDeviceResponse;

public interface RegisterDeviceInterface {

        public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> response);

        public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> response);

        public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> response);
    }
