/*
 * Drives the receive screens. onCreate puts a CigReceiveFragment list into R.id.container,
 * showReceiveDetail swaps in a CigReceiveInfoFragment for one album, and showReceiveFragment adds
 * a ProgressFragment to R.id.top_container for the transfer of the chosen UUIDs. The _interactive
 * flag inherited from CigBaseActivity is cleared when that transfer starts and set again by each
 * ProgressHostListener callback. Back finishes the activity only while the flag is set. onRefresh
 * passes the ProgressFragment to d().a().a(...) and asks the list to reload.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.ProgressFragment;
import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.ProgressHostListener;
import jp.co.fenrovex.ic.connectstation.TransferType;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;

public class CigReceiveActivity extends CigBaseActivity implements
        ProgressHostListener {

    // 受信フラグメントを探す
	private CigReceiveFragment findResultFragment() {
        // Returns the first CigReceiveFragment in the list from d().c(), or null when there is
        // none.
        for (android.support.v4.a.u fragment : (List<android.support.v4.a.u>) d().c()) {
            if (fragment instanceof CigReceiveFragment) {
                return (CigReceiveFragment) fragment;
            }
        }
        return null;
    }
	
	/**
	 * 受信進捗フラグメントを表示する 
	 */
	public final void showReceiveFragment(List<String> selections) {

		// Keeps tryPopFragment from finishing the activity until onItemsAdded, onItemsRemoved,
		// onResult or onRefresh sets the flag again.
		_interactive = false;
		
		ProgressFragment progressFragment = new ProgressFragment();

		Bundle arguments = new Bundle();
		arguments.putString("deviceId", "-1");
		arguments.putBoolean(
				"cigReceive",
				true);
		
		// UUIDリストを送る
		ArrayList<String> uuids = new ArrayList<String>(selections);

		// The list is a copy of selections, so later changes to the caller's list do not reach the
		// fragment.
		arguments.putStringArrayList(
				"receiveUuids",
				uuids);
		
		arguments.putInt("mode", TransferType.Receive.code);

		progressFragment.e(arguments);
		d().a()
				.a(R.id.top_container, 
						progressFragment)
				.a();
	}
    
	/**
	 * Each of these callbacks only sets _interactive again; their arguments are not read.
	 */
	@Override
	public final void onItemsAdded(List pAdd,
            List selections) {
	    _interactive = true;
	}

	@Override
	public final void onItemsRemoved(List pRemove,
            List selections) {
	   _interactive = true;
	}
	
	/**
	 * 受信詳細情報フラグメントを表示する 
	 */
	public final void showReceiveDetail(Album selectedItem) {
		
		// Nothing happens for a null album or one without an alias ID attribute, because every put
		// and the fragment change sit inside those two checks.
		if(selectedItem != null) {
			
	        CigReceiveInfoFragment cigReceiveInfoFragment = new CigReceiveInfoFragment();
	        // Attributes are read by casting the album to Record, so any Album passed here must
	        // also be a Record.
	        Bundle arguments = new Bundle();
	        
            //送信者とメールアドレスの取得
            String aliasId = ((Record) selectedItem).getAttribute(XmlTag.T_ALIAS_ID);
            if(null != aliasId) {
                // Linear scan of the shared share list for the first entry with the same alias ID.
                // When none matches, nickName and mailAddress are left out of the arguments, but
                // the detail screen is still shown.
                ShareInfo targetShareInfo = null;
                List<ShareInfo> shareList = ShareManager.getInstance().shareInfoList.items;
                for (ShareInfo shareInfo : shareList) {
                    if(aliasId.equals(shareInfo.aliasId)) {
                        targetShareInfo = shareInfo;
                        break;
                    }
                }
                if(null != targetShareInfo) {
                    //ニックネームの取得
                    arguments.putString("nickName", targetShareInfo.nickName);
                    
                    //メールアドレスの取得
                    arguments.putString("mailAddress", targetShareInfo.mailAddress);
                }
	        
	           //登録日の取得
	           arguments.putString("date", ((Record) selectedItem).getAttribute(XmlTag.CREATE_DATE));
	       
	           //画像の数取得
	           arguments.putInt("photo", selectedItem.imageCount);
	       
	           //RAWの数取得
	           arguments.putInt("raw", selectedItem.tiffPngCount);
	       
	           //動画の数取得
	           arguments.putInt("move", selectedItem.videoCount);
	       
	           //合計容量取得
	           arguments.putLong("allReceiveSize", selectedItem.totalSize);

	           //jpegの容量取得
	           arguments.putLong("receiveSize", selectedItem.jpegSize);

	           // Keys and fields pair as written: photo with imageCount, raw with tiffPngCount,
	           // move with videoCount, allReceiveSize with totalSize and receiveSize with
	           // jpegSize.
	           cigReceiveInfoFragment.e(arguments);
	        
	           d().a().b(R.id.container,
	                    cigReceiveInfoFragment).b();
            }
		}
	}

	@Override
	public final void onResult(ErrorCode result,
            List albums, boolean isTransfered) {
	    _interactive = true;
	}

	
	/**
	 * 受信フラグメントを表示する 
	 */
	public final void showReceiveProgress(boolean isNext) {
		
		// Builds a fresh CigReceiveFragment on each call. isNext is true only when tryPopFragment
		// returns here from the detail screen, and false from onCreate.
		CigReceiveFragment cigReceiveFragment = new CigReceiveFragment();
		 Bundle arguments = new Bundle();
		 
		 //受信詳細フラグメントから来たかチェック | 来た場合はtrueを入れる
		 arguments.putBoolean("nextFragment", isNext);
		 
        cigReceiveFragment.e(arguments);
        
		d().a().b(R.id.container,
                cigReceiveFragment).b();
		 
	}
	
	/**
	 * Order matters. A CigReceiveInfoFragment in the list wins and returns to the receive list.
	 * Otherwise a CigReceiveFragment consumes the press and finishes only when isInteractive() is
	 * true. Only with neither present is false returned, so onBackPressed falls back to the
	 * default handling.
	 */
	public final boolean tryPopFragment() {
        
        android.support.v4.a.u f2 = null;
        
        List<android.support.v4.a.u> fragments = d().c();
        if(fragments != null) {
            for(android.support.v4.a.u sub : fragments) {
                if(sub instanceof CigReceiveInfoFragment) {
                    f2 = sub;
                    break;
                }
            }
        }
        android.support.v4.a.u uFragment = findResultFragment();
        
        if(null != f2) {
            showReceiveProgress(true);
            return true;
        }
        
        if(null != uFragment) {
            if(isInteractive()) {
                finish();
            }
            return true;
        }
        
        return false;
    }
	
	// BACKボタン
    @Override
    public void onBackPressed() {
        if (!tryPopFragment()) {
            super.onBackPressed();
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cig_receive);
        
        showReceiveProgress(false);
    }

	@Override
	public final void onRefresh() {
	    // Only the first ProgressFragment found is passed to d().a().a(...); then the receive list
	    // reloads and _interactive is set again.
	    for(android.support.v4.a.u fragment : (List<android.support.v4.a.u>) d().c()) {
            if(fragment instanceof ProgressFragment) {
                d().a().a(fragment).b();
                break;
            }
        }
	    CigReceiveFragment rf = findResultFragment();
	    if(null != rf) {
	        rf.refreshReceiveList();
	    }
	    _interactive = true;
	}
}
