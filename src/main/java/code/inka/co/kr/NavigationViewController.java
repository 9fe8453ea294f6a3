/*
 * Hosts a stack of child activities inside one screen. pushActivity starts a child through the
 * LocalActivityManager and shows its window's decor view. back and goRoot pop entries, destroy the
 * popped children and show the view below. The three history lists are parallel stacks: they are
 * always pushed and popped together, so index i in each refers to the same child. Back presses and
 * options-menu calls go to the top child. When only the root is left, OnExit decides whether the
 * group finishes.
 */
package code.inka.co.kr;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

public class NavigationViewController
	extends ActivityGroup
{
	/**
	 * Source of unique child ids (child_0, child_1, ...). It only grows, so an id is never reused
	 * after its activity is destroyed.
	 */
	protected int						m_child_cnt		= 0;
	/**
	 * The child activities, in push order, with the top at the last index; kept the same length as
	 * m_idHistory and m_viewHistory.
	 */
	protected ArrayList<NavigationView>	m_actHistory	= null;
	protected ArrayList<String>			m_idHistory		= null;
	protected ArrayList<View>			m_viewHistory	= null;
	protected NavigationViewController	group			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_viewHistory = new ArrayList();
		m_idHistory = new ArrayList();
		m_actHistory = new ArrayList();
		group = this;
	}

	public void pushActivity(Intent intent)
	{
		// The first push gets "child_0" and the counter becomes 1.
		String _id = String.format("child_%d", m_child_cnt++);
		Window w = getLocalActivityManager().startActivity(_id, intent);
		View v = w.getDecorView();
		replaceView(_id, v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// pass the new result to the active child
		getCurrentActivity().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public NavigationView getCurrentActivity()
	{
		// Reads the top of the stack; with an empty history this throws IndexOutOfBoundsException,
		// so at least one child must have been pushed.
		return (NavigationView)m_actHistory.get(m_actHistory.size() - 1);
	}

	/**
	 * Appends a new top entry rather than swapping one; the id must already belong to an activity
	 * started in the LocalActivityManager, whose activity must be a NavigationView.
	 */
	public void replaceView(String id, View v)
	{
		m_viewHistory.add(v);
		m_idHistory.add(id);
		m_actHistory
			.add((NavigationView)getLocalActivityManager().getActivity(id));
		setContentView(v);
	}

	public void goRoot()
	{
		if (m_viewHistory.size() > 1)
		{
			// Pops down to two entries, then back() removes the last one so that back() also
			// re-shows the root and resumes it. Example: with 4 entries the loop removes 2 and
			// back() removes 1, leaving 1. With a single entry nothing happens and OnExit is not
			// called.
			while (m_viewHistory.size() > 2)
			{
				String _id = m_idHistory.get(m_idHistory.size() - 1);
				m_viewHistory.remove(m_viewHistory.size() - 1);
				m_actHistory.remove(m_actHistory.size() - 1);
				m_idHistory.remove(m_idHistory.size() - 1);
				getLocalActivityManager().destroyActivity(_id, true);
			}

			back();
		}
	}

	public void back()
	{
		if (m_viewHistory.size() > 1)
		{
			String _id = m_idHistory.get(m_idHistory.size() - 1);

			// The entry is popped from all three lists before its activity is destroyed, so
			// getCurrentActivity below already returns the newly exposed child.
			m_viewHistory.remove(m_viewHistory.size() - 1);
			m_actHistory.remove(m_actHistory.size() - 1);
			m_idHistory.remove(m_idHistory.size() - 1);

			getLocalActivityManager().destroyActivity(_id, true);

			View v = m_viewHistory.get(m_viewHistory.size() - 1);
			setContentView(v);

			getCurrentActivity().onResumeFunc();
		}
		else
		{
			// At the root, popping would empty the stack, so the group itself is finished instead,
			// if OnExit allows it.
			if (OnExit())
			{
				finish();
			}
		}
	}

	/***
	 * 이 메서드는 Exit 시에 즉시 수행되고, back시에는 백버튼을 눌렀을때 즉시 수행된다. 리턴값이 true면
	 * finish()를 수행함.
	 * 
	 * @return true 이면, 이후 finish() 수행 false면, finish()를 수행하지 않음.
	 */
	public boolean OnExit()
	{
		// By default the group always finishes when back is pressed at the root; subclasses can
		// return false to keep it open.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always reported as handled, whatever the child's onKeyDown returns, so
		// the default handling never runs for it.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LocalActivityManager mgr = getLocalActivityManager();
			Activity currentActivity = mgr.getCurrentActivity();
			if (null != currentActivity)
				currentActivity.onKeyDown(keyCode, event);
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void onBackPressed()
	{
		// super class 의 handler가 아닌 위의 Activity의 handler를 통해서만 back하도록
		// 한다.
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// All four menu callbacks delegate to the top child, so each child defines its own options
		// menu.
		Activity a = getCurrentActivity();
		if (null != a)
		{
			return a.onCreateOptionsMenu(menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Activity a = getCurrentActivity();
		if (null != a)
		{
			return a.onPrepareOptionsMenu(menu);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Activity a = getCurrentActivity();
		if (null != a)
		{
			return a.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		Activity a = getCurrentActivity();
		if (null != a)
		{
			a.onOptionsMenuClosed(menu);
		}
		else
			super.onOptionsMenuClosed(menu);
	}
}
