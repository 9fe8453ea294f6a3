package com.privofen.ncg.player;

import android.app.Activity;
import android.view.ViewGroup;

import com.privofen.ncg.jni.NCG_AgentEx;

/**
 * NCG2DRM 플레이어 팩토리 최상위 클래스. 플레이어 객체 생성을 위한 팩토리 클래스.
 */
public class Ncg2PlayerFactory {
	/**
	 * SDK Instance 
	 */
	protected static Ncg2Agent mNcgAgent = Ncg2AgentImpl.getInstance();
	
	protected Activity mActivity;
	protected ViewGroup mPlayerArea;
	protected String mUserID;

	public Ncg2PlayerFactory(Activity activity, ViewGroup playerArea, String userID){
		mActivity = activity;
		mPlayerArea = playerArea;
		mUserID = userID;
	}

	/**
	 * NCG SDK 인스턴스
	 * @return - NCG2DRM SDK Instance
	 */
	public static Ncg2Agent getNcgAgentInstance(){
		return mNcgAgent;
	}
	/**
	 * 구형 인스턴스. 이전 버전과
	 * 동일한 형태의 API 제공
	 * @return - NCG SDK
	 */
	public static NCG_AgentEx getLegacyNcgAgent(){
		return Ncg2AgentImpl.getInstance().getLegacyNcgAgent();
	}
	/**
	 * HTTP paths ending in ".m3u8" and local paths ending in ".pyv" get the proprietary player.
	 * Everything else gets the MediaPlayer-based one. The checks are case-sensitive, so ".M3U8"
	 * goes to the MediaPlayer player.
	 */
	public Ncg2Player createNcg2PlayerByPath(String ncgPath, String packageName ){
		Ncg2Player ncgPlayer;
		// The "http" prefix also matches "https", so both schemes take this branch.
		if(ncgPath.startsWith("http")){
			if(ncgPath.endsWith(".m3u8"))
			{
				ncgPlayer = createProprietaryPlayer();
			}
			else
				ncgPlayer = createMediaPlayer();
		}else{
			if(ncgPath.endsWith(".pyv"))
				ncgPlayer = createProprietaryPlayer();
			else
				ncgPlayer = createMediaPlayer();
			}
		return ncgPlayer;
		}
	
	public Ncg2Player createMediaPlayer(){
		// Every player shares the one static agent instance.
		return new Ncg2PlayerNative(mNcgAgent, mActivity, mPlayerArea, mUserID);
	}
	
	public Ncg2Player createProprietaryPlayer(){
		return new Ncg2PlayerNex(mNcgAgent,mActivity, mPlayerArea, mUserID);
	}
	
}
