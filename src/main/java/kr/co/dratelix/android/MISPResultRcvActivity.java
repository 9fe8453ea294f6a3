package kr.co.dratelix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import draterio.inka.co.kr.G;

public class MISPResultRcvActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d("KCP","[MISPResultRcvActivity] called__onCreate");		
		
	    super.onCreate(savedInstanceState);
	    
	    Intent myIntent = getIntent();
	    String uriScheme;
	    
	    Log.d("KCP","[MISPResultRcvActivity] launch_uri="+"["+myIntent.getData().toString()+"]");
	    
	    // getData() is assumed non-null; an intent without a URI throws here.
	    uriScheme = myIntent.getData().getScheme();
	    
	    // Only the draterio_rt_rcv scheme counts as a result; any other clears the stored result so
	    // stale data is not reused.
	    if( uriScheme.equals("draterio_rt_rcv"))
	    {
	    	G.m_uriMISPResult = myIntent.getData();
	    }
	    else
	    {
	    	G.m_uriMISPResult = null;
	    }
	    
	    finish();
	}
	

}
