package com.privofen.ncg.jni;

/**
 * Status codes returned by the native core; 0 means success and every failure is negative.
 */
public class Ncg2CoreErrorCode {	
	
	public static final int NCGERR_SUCCEED = 0; // 동작 성공
	public static final int NCGERR_FAILED  = -1; // 구체적으로 정의되지 않은 오류
	/**
	 * Not a hard failure: the header or XML header needs more bytes, so the caller should supply a
	 * longer buffer and retry.
	 */
	public static final int NCGERR_NEEDED_MORE_HEADER_DATA = -268434172; // Header+XML Header 추가 데이터 필요
	
	// Ncg2CoreHandle 관련 에러코드
	public static final int NCGERR_INVALID_NCG_CORE_HANDLE = -268435199; // 잘못된 NCG Core 핸들 사용
	public static final int NCGERR_INVALID_NCG_FILE_HANDLE = -268435198; // 잘못된 NCG File 핸들 사용
	public static final int NCGERR_INVALID_NCG_OIDS_HANDLE = -268435197; // 잘못된 NCG OID 핸들 사용
	public static final int NCGERR_INVALID_NCG_LICENSE_HANDLE = -268435196; // 잘못된 NCG License 핸들 사용

	// 인자 관련 에러코드
	public static final int NCGERR_INVALID_LICENSE_TYPE = -268434650; // 허용되지 않은 라이선스 타입
	public static final int NCGERR_FILE_OPEN_FAIL = -268434158; // 파일 열기 실패
	public static final int NCGERR_FILE_SEEK_FAIL = -268434157; // 파일 SEEK 실패
	public static final int NCGERR_FILE_READ_FAIL = -268434156; // 파일 읽기 실패
	/**
	 * Means the file is not an NCG file rather than broken, so callers may choose to treat the
	 * content as plain.
	 */
	public static final int NCGERR_PLAIN_FILE = -268433871; // 일반 파일 (NCG 파일 아님)
	public static final int NCGERR_INVALID_NCG_HEADER = -268434175; // 잘못된 헤더 포맷 (사용할 수 없는 버전이거나 순서대로 처리하지 않음)
	/**
	 * Points to calls made in the wrong order, such as handling data before the header or changing
	 * settings after it.
	 */
	public static final int NCGERR_NOT_ALLOWED_CALL = -268434159; // 현재 상태에서는 사용할 수 없음, 헤더 처리 전에 NCG 데이터 처리, 헤더 처리 후에 NCG 관련 설정 값 변경 등.
	public static final int NCGERR_INVALID_NCG_XML_HEADER = -268434173; // 잘못된 XML 헤더
	public static final int NCGERR_MODIFIED_NCG_HEADER = -268434174; // 수정된 헤더 데이터
	public static final int NCGERR_BEFORE_START_DATE = -268433903; // 라이선스 시작 시간 전에 콘텐츠 사용 시도
	public static final int NCGERR_AFTER_END_DATE = -268433902; // 라이선스 종료 시간 후에 콘텐츠 사용 시도
	public static final int NCGERR_PLAYCOUNT_EXHAUSTION = -268433901; // 모든 라이선스의 재생횟수 소멸
	public static final int NCGERR_INVALID_CURRENT_GMT = -268433914; // 허용되지 않은 현재 시간 (Bad XML Format)
	public static final int NCGERR_TO_SMALL_GMT = -268433912; // 라이선스 시작 시간보다 이른 현재 시간 (Bad XML Format)
	public static final int NCGERR_NO_PERMISSION_FOR_FILE = -268433913; // 파일에 대한 권한 없음 
	public static final int NCGERR_INVALID_GMT_FORMAT = -268433915; // 라이선스 시작 및 종료 시간이 허용된 포맷이 아님 (Bad XML Format)
	public static final int NCGERR_LICENSE_INDEX_OVERFLOW = -268433917; // 오버플로우하는 라이선스 인덱스 (Bad XML Format)
	public static final int NCGERR_UNLIMITED_PLAYCOUNT = -268433916; // 제한이 없는 재생횟수 사용 불가
	public static final int NCGERR_NO_LICENSES_IN_DEVICE = -268433919; // 단말에 구매한 라이선스 없음
	public static final int NCGERR_NO_LICENSE_FOR_FILE = -268433918; // 파일에 대한 라이선스 없음 
	public static final int NCGERR_INVALID_REQUEST_TYPE = -268434686; // 허용되지 않은 요청 타입 (요청 시)
	public static final int NCGERR_BASE64ENCODE = -268431343; // BASE64 인코딩 에러 (요청 시)
	public static final int NCGERR_URLENCODE = -268431341; // URL 인코딩 에러 (요청 시)
	/**
	 * Shares the value -268434638 with NCGERR_INVALID_END_DATE, so a returned code cannot tell the
	 * two apart and a switch cannot list both.
	 */
	public static final int NCGERR_ORDERID_INDEX_OVERFLOW = -268434638; // OrderID_Count 값이 주어진 OrderID 값 개수를 초과
	/**
	 * Shares the value -268434639 with NCGERR_INVALID_START_DATE; the same limits apply as for the
	 * pair above.
	 */
	public static final int NCGERR_INVALID_OID_LIST = -268434639; // 잘못된 OrderID 리스트 (요청 시)
	public static final int NCGERR_INVALID_PURCHASE_URL = -268434637; // 잘못된 구매요청 URL (요청 시)
	public static final int NCGERR_INVALID_END_DATE = -268434638; // 잘못된 라이선스 종료 시간 (Bad XML Format)
	public static final int NCGERR_INVALID_START_DATE = -268434639; // 잘못된 라이선스 시작 시간 (Bad XML Format)
	public static final int NCGERR_INVALID_DEVICE_MODEL = -268434942; // 잘못된 디바이스 모델
	public static final int NCGERR_INVALID_DEVICE_ID = -268434943; // 잘못된 디바이스 ID
	public static final int NCGERR_INVALID_XML_RESPONSE = -268434678; // 잘못된 XML 응답 데이터
	public static final int NCGERR_INVALID_GROUP_ID = -268434680; // 인코딩된 콘텐츠와 전송한 그룹 ID 사용 안 함
	public static final int NCGERR_INVALID_SITE_ID = -268434681; // 인코딩된 콘텐츠와 전송한 사이트 ID 사용 안 함
	public static final int NCGERR_INVALID_CONTENT_ID = -268434682; // 인코딩된 콘텐츠와 전송한 컨텐츠 ID 사용 안 함
	public static final int NCGERR_INVALID_PASSWORD = -268434683; // 잘못된 암호화 비밀번호
	public static final int NCGERR_INVALID_USER_ID = -268434684; // 잘못된 수신확인 용 사용자 계정 (User ID)
	public static final int NCGERR_INVALID_SESSION_ID = -268434685; // 잘못된 수신확인 용 인증 정보 (Session ID)
	public static final int NCGERR_NO_RESPONSE = -268434687; // RO 파일로 인식할 수 없는 서버 응답
	public static final int NCGERR_GENERATE_DH_KEY_FAIL = -268434679; //DH Key 생성에 실패
	public static final int NCGERR_INVALID_PERMISSION_XML = -268434647; // 잘못된 (시작/종료)권한 관련 XML 입력
	public static final int NCGERR_INVALID_SID_LICENSE_XML = -268434648; // 잘못된 SID 라이선스 관련 XML 입력
	public static final int NCGERR_INVALID_CID_LICENSE_XML = -268434649; // 잘못된 CID 라이선스 관련 XML 입력
	public static final int NCGERR_INVALID_LICENSE = -268434651; // 잘못된 라이선스
	public static final int NCGERR_NO_CLIENT_DH_KEY = -268434652; // 클라이언트 DH Key 없음
	public static final int NCGERR_INVALID_RO_RESPONSE_B = -268434653; // B 잘못된 RO 응답
	public static final int NCGERR_INVALID_RO_RESPONSE_HASH = -268434654; // 해시 검증 잘못된 RO 응답
	public static final int NCGERR_INVALID_RO_RESPONSE = -268434655; // 잘못된 RO 응답
	public static final int NCGERR_UPDATE_LICENSE_FAIL = -268434646; // 라이선스 DB 업데이트 실패
	public static final int NCGERR_RANDOM_SECRET_MISMATCH = -268434430; // Device에 전달되지 않은 잘못된 수신확인 정보
	public static final int NCGERR_INVALID_ID_TYPE = -268434429; // 양수로 구성되지 않은 ID

	// NCG License DB 관련 에러코드
	public static final int NCGERR_TOO_LONG_LICENSE_DB_PATH = -268434431; // 라이선스 DB 파일 경로가 최대 허용 길이를 넘음
	
	// SiteID (SID) 라이선스 DB 관련 에러코드
	public static final int NCGERR_NO_SID_LICENSE = -268434394; // SID 라이선스 DB가 없음
	public static final int NCGERR_NOT_SUPPORTED_SID_DB_VER = -268434395; // 지원하지 않는 버전의 SID LICENSE DB 형식
	public static final int NCGERR_SID_DB_OPEN_FAIL = -268434399; // SID LICENSE DB 열기 실패
	public static final int NCGERR_SID_DB_READ_FAIL = -268434398; // SID LICENSE DB 읽기 실패
	public static final int NCGERR_SID_DB_WRITE_FAIL = -268434397; // SID LICENSE DB 쓰기 실패
	public static final int NCGERR_SID_DB_DELETE_FAIL = -268434396; // SID LICENSE DB 삭제 실패
	public static final int NCGERR_SID_LICENSE_REMOVE_FAIL = -268433886; // SID LICENSE 제거 실패

	// ContentsID (CID) 라이선스 DB 관련 에러코드
	public static final int NCGERR_NO_CID_LICENSE = -268434410; // CID 라이선스 DB가 없음
	public static final int NCGERR_NOT_SUPPORTED_CID_DB_VER = -268434411; // 지원하지 않는 버전의 CID LICENSE DB 형식
	public static final int NCGERR_CID_DB_OPEN_FAIL = -268434415; // CID LICENSE DB 열기 실패
	public static final int NCGERR_CID_DB_READ_FAIL = -268434414; // CID LICENSE DB 읽기 실패
	public static final int NCGERR_CID_DB_WRITE_FAIL = -268434413; // CID LICENSE DB 쓰기 실패
	public static final int NCGERR_CID_DB_DELETE_FAIL = -268434412; // CID LICENSE DB 삭제 실패
	public static final int NCGERR_CID_LICENSE_REMOVE_FAIL = -268433887; // CID LICENSE 제거 실패

	// 시간보정(.nc2) 파일 관련 에러코드
	public static final int NCGERR_NO_TIME_FILE = -268434367; // 시간보정(.nc2) 파일 없음
	public static final int NCGERR_TIME_FILE_OPEN_FAIL = -268434366; // 시간보정(.nc2) 파일 열기 실패
	public static final int NCGERR_TIME_FILE_READ_FAIL = -268434365; // 시간보정(.nc2) 파일 읽기 실패
	public static final int NCGERR_TIME_FILE_WRITE_FAIL = -268434364; // 시간보정(.nc2) 파일 쓰기 실패
	public static final int NCGERR_TIME_FILE_ID_MISMATCH = -268434363; // Device(.nc2) 파일 ID 불일치
	/**
	 * A call point later than the current time was found, which points to the device clock having
	 * been set back.
	 */
	public static final int NCGERR_CORRUPT_DEVICE_TIME = -268434362; // 현재 시간 이전 CallPoint 발견

	// XFS 데이터 관련 에러코드
	public static final int NCGERR_GET_DBFILE_FD_FAIL = -268434350; // DB 파일 FD 획득 실패
	public static final int NCGERR_GET_DBFILE_INFO_FAIL = -268434349; // DB 파일 정보 획득 실패
	public static final int NCGERR_INVALID_FILE_POINTER = -268434351; // 잘못된 파일 포인터
	/**
	 * Any change to the DB file's inode, modification time or hash is reported through the codes
	 * in this group.
	 */
	public static final int NCGERR_MODIFIED_DBFILE_INO = -268434335; // 파일 INode 변화
	public static final int NCGERR_MODIFIED_DBFILE_MTIME = -268434334; // 파일 MTIME 변화
	public static final int NCGERR_MODIFIED_DBFILE_HASH = -268434333; // 파일 해시 값 변화

	// 개발자를 위한 에러코드
	public static final int NCGERR_DUMP_CREATE_FAIL = -268434383; // 덤프 파일 생성 실패
	public static final int NCGERR_INVALID_PARAMETER = -268431358; // 잘못된 인자
	public static final int NCGERR_BASE64DECODE = -268431342; // BASE64 디코딩 에러 (시스템 관련)
	public static final int NCGERR_MEMOEY_ALLOCATION_FAIL = -268431359; // 메모리 할당 실패

}
