/*
 * STAND-IN for the natives of com.privofen.ncg.jni.NCG_Core_Low (the vendor's low-level DRM core,
 * not available here). Same rules as ShadowNCG_Core: DRM content is recognised by its header and
 * there is never a licence, so nothing is decrypted or deleted.
 */
package stubs;

import com.privofen.ncg.jni.Ncg2CoreErrorCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.privofen.ncg.jni.NCG_Core_Low")
public class ShadowNCG_Core_Low {
	@Implementation
	protected int ncg2_core_init(String deviceId, String deviceModel, String filePath) {
		return deviceId == null || deviceId.length() == 0 ? Ncg2CoreErrorCode.NCGERR_INVALID_DEVICE_ID : 0;
	}

	@Implementation
	protected boolean ncg2_core_is_ncg_file(String filepath) {
		String header = ShadowNCG_Core.readHeader(filepath);
		return header != null && ShadowNCG_Core.isDrmHeader(header);
	}

	@Implementation
	protected int ncg2_core_decrypt_file(String filepath) {
		String header = ShadowNCG_Core.readHeader(filepath);
		if (header == null)
			return Ncg2CoreErrorCode.NCGERR_FILE_OPEN_FAIL;
		return ShadowNCG_Core.isDrmHeader(header) ? Ncg2CoreErrorCode.NCGERR_NO_LICENSE_FOR_FILE : Ncg2CoreErrorCode.NCGERR_PLAIN_FILE;
	}

	@Implementation
	protected boolean ncg2_core_license_delete(String filepath) {
		return false;
	}
}
