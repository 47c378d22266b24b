/*
 * Keeps a logged-in account's friend list in step with the server and turns it into menu rows for
 * list screens. updateFriend sends the locally stored friend hash to the server and rewrites the
 * local friend table when the reply asks for it. The list methods read friend account ids from
 * FriendDaoAdapter and resolve them to Account objects through AccountModel. They wrap those
 * accounts as one of three menu DTO kinds chosen by selectType, optionally filter them by a search
 * word, and group the rows under SplitMenuDto headers keyed by the name's first pinyin letter,
 * with a '#' group last.
 */
package com.selmelia.wpchat.android.model.friend;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.android.entity.friend.Friend;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.socket.MsgClient;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;

public class FriendModel{
    
    /**
     * Held so every call can open its own FriendDaoAdapter and reach AccountModel and PinyinUtil;
     * no other state is kept between calls.
     */
    private final Context context;
    
    public FriendModel(Context mContext){
    	context = mContext;
    }
    
    /**
     * Runs a blocking request-reply exchange, so it should not be called on a thread that must
     * stay responsive.
     */
    public void updateFriend(LoginedUser loginedUser){
    	FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter(context);
        try{
        	FromQueryFriendMessage fromQueryFriendMessage = new FromQueryFriendMessage();
        	fromQueryFriendMessage.setAccountId(loginedUser.getAccountId());
        	List<Friend> friendList = friendDaoAdapter.getFriendListByAccountId(loginedUser.getAccountId());
        	// The hash of the first stored friend row is sent as the hash of the whole list; with
        	// no local rows a fixed constant hash is sent instead, so the server sees a list that
        	// matches nothing it holds.
        	if (friendList.isEmpty()) {
        		fromQueryFriendMessage.setFriendHash("00000000000000000000000000000000");
			} else {
				fromQueryFriendMessage.setFriendHash(friendList.get(0).getFriendHash());
			}
        	
        	// A reply that is not a FromQueryFriendRespMessage, including a missing one, leaves
        	// the local table untouched.
        	AbstractMessage message = MsgClient.getInstance().sendMessage2WaitResponse(UUIDUtils.createId(), fromQueryFriendMessage, 5000L);
        	if (message instanceof FromQueryFriendRespMessage) {
        		FromQueryFriendRespMessage fromQueryFriendRespMessage = (FromQueryFriendRespMessage) message;
        		
        		// Only a flag of exactly 1 replaces the stored list; the account id used is the
        		// one echoed back in the reply.
        		if (fromQueryFriendRespMessage.getIsNeedUpdateFriend() == 1) {
        			friendDaoAdapter.updateFriendListByAccountId(fromQueryFriendRespMessage.getAccountId(), fromQueryFriendRespMessage.getFriendAccountIdList());
				}
			}
        	
        } catch (Exception e) {
        	// Any failure, including a DAO or messaging error, is logged and swallowed, so callers
        	// cannot tell whether the sync happened.
        	Log.e("wpchat", "更信好友异常", e);
        }
    }
    
    /**
     * The three values below pick which menu DTO type getLocalFriendList builds; any other value
     * yields an empty list.
     */
    public static final int SELECT_TYPE_SELECTIONMENUDTO = 1;
    
    public static final int SELECT_TYPE_ACTIVITYMENUDTO = 2;
    
    public static final int SELECT_TYPE_SELECTIONANDACTIVITYMENUDTO = 3;
    
    public static final String SELECT_TYPE = "select.type";
    
	/**
	 * An empty search word returns the full grouped list. Otherwise it keeps rows whose display
	 * name contains the word as a case-sensitive substring, then groups what remains. For example,
	 * "an" keeps "Zhang" but drops "AN".
	 */
	public List<BaseMenuDto> getLocalFriendList4Search(int selectType, LoginedUser loginedUser, String shWord){
		List<BaseMenuDto> ret;
		if(Validators.isEmpty(shWord)){
			ret = getLocalFriendList4Sort(selectType, loginedUser);
		}else{
			List<BaseMenuDto> tempList = getLocalFriendList(selectType, loginedUser);
			Iterator<BaseMenuDto> iter = tempList.iterator();
			while (iter.hasNext()) {
				BaseMenuDto baseMenuDto = iter.next();
				String name = "";
				if(baseMenuDto instanceof ActivityMenuDto){
					ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
					name = activityMenuDto.getName();
				}else if(baseMenuDto instanceof SelectionMenuDto){
					SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
					name = selectionMenuDto.getAccount().getRealName();
				}else if(baseMenuDto instanceof SelectionAndActivityMenuDto){
					SelectionAndActivityMenuDto selectionAndActivityMenuDto = (SelectionAndActivityMenuDto) baseMenuDto;
					name = selectionAndActivityMenuDto.getName();
				}
				
				// Rows whose name is null, and rows of a type not matched above (name stays ""),
				// are dropped once a non-empty word is given.
				if(name == null || !name.contains(shWord)){
					iter.remove();
				}
			}
			ret = sortByFirstLetterList(tempList);
		}
		
		return ret;
	}
	
	
	public List<BaseMenuDto> getLocalFriendList4Sort(int selectType, LoginedUser loginedUser) {
		List<BaseMenuDto> ret = getLocalFriendList(selectType, loginedUser);
		
        return sortByFirstLetterList(ret);
    }
	
	/**
	 * The rows come out in the order in which the map from AccountModel iterates. If an exception
	 * occurs partway, the rows built so far are returned after logging.
	 */
	private List<BaseMenuDto> getLocalFriendList(int selectType, LoginedUser loginedUser) {
    	List<BaseMenuDto> ret = new ArrayList<BaseMenuDto>();
        FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter(context);
        try{
        	List<String> friendAccountIdList = friendDaoAdapter.getFriendAccountIdListByAccountId(loginedUser.getAccountId(), true);
        	Map<String, Account> accountId2AccountMap = AccountModel.instance(context).getAccountUserMap(ArrayUtils.toArray(friendAccountIdList));
        	Iterator<Entry<String, Account>> iter = accountId2AccountMap.entrySet().iterator();
        	while (iter.hasNext()) {
    			Entry<String, Account> entry = iter.next();
    			if(SELECT_TYPE_SELECTIONMENUDTO == selectType){
    				ret.add(new SelectionMenuDto(entry.getValue()));
    			}else if(SELECT_TYPE_ACTIVITYMENUDTO == selectType){
    				// The bundle carries the friend's account id and a flag, both read by
    				// UserDetailActivity when the row is opened.
    				Bundle bundle = new Bundle();
    				bundle.putString("accountId", entry.getValue().getAccountId());
    				bundle.putBoolean("is.show.msgbtn", true);
    				ret.add(new ActivityMenuDto(entry.getValue().getRealName(), UserDetailActivity.class, bundle, entry.getValue().getAccountId()));
    			}else if(SELECT_TYPE_SELECTIONANDACTIVITYMENUDTO == selectType){
    				Bundle bundle = new Bundle();
    				bundle.putString("accountId", entry.getValue().getAccountId());
    				bundle.putBoolean("is.show.msgbtn", true);
    				ret.add(new SelectionAndActivityMenuDto(entry.getValue(), entry.getValue().getRealName(), UserDetailActivity.class, bundle));
    			}
    		}
        } catch (Exception e) {
        	Log.e("wpchat", "本地查找好友异常", e);
        }
		
        return ret;
    }
    
    
    /**
     * Builds a flat list in which each SplitMenuDto header is followed by its rows. The TreeMap
     * yields keys in ascending order, so a group is usually appended. Example: groups B, L, W, #
     * come out as B rows, L rows, W rows, then # rows.
     */
    private List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> baseMenuDtoList){
    	List<BaseMenuDto> ret = new ArrayList<BaseMenuDto>();
    	//按首字母分类-----------------------------start
    	if(Validators.isEmpty(baseMenuDtoList)){
    		ret = new ArrayList<BaseMenuDto>();
    	}else{
    		Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = sortByFirstLetterMap(baseMenuDtoList);
        	
    		// '#' (code 35) sorts before every letter in the TreeMap, so it is taken out here and
    		// appended after the loop to put it last.
    		List<BaseMenuDto> unknowBmdList = firstLetter2BaseMenuDtoListMap.get("#");
    		if(unknowBmdList != null){
    			firstLetter2BaseMenuDtoListMap.remove("#");
    		}
    		
        	Iterator<Entry<String, List<BaseMenuDto>>> iter = firstLetter2BaseMenuDtoListMap.entrySet().iterator();
        	while (iter.hasNext()) {
    			Entry<String, List<BaseMenuDto>> entry = iter.next();
    			String key = entry.getKey();
    			List<BaseMenuDto> bmdList = entry.getValue();
    			// The first group seeds the list, so ret.get(0) is always a SplitMenuDto in the
    			// else branch.
    			if(Validators.isEmpty(ret)){
    				ret.add(new SplitMenuDto(key));
    				for (BaseMenuDto bmd : bmdList) {
    					ret.add(bmd);
    				}
    			}else{
    				SplitMenuDto splitMenuDto = (SplitMenuDto)ret.get(0);
    				// Only the first character of each key is compared with the first header. When
    				// the key is not greater, inserting each row at index 0 reverses that group's
    				// rows, and the header is then placed in front of them.
    				if(key.charAt(0) > splitMenuDto.getName().charAt(0)){
    					ret.add(new SplitMenuDto(key));
        				for (BaseMenuDto bmd : bmdList) {
        					ret.add(bmd);
        				}
    				}else{
    					for (BaseMenuDto bmd : bmdList) {
        					ret.add(0, bmd);
        				}
    					ret.add(0, new SplitMenuDto(key));
    				}
    			}
    		}
        	
        	// Names whose first letter is not a Latin letter end up here, after all lettered
        	// groups.
        	if(unknowBmdList != null){
        		ret.add(new SplitMenuDto("#"));
        		for (BaseMenuDto bmd : unknowBmdList) {
					ret.add(bmd);
				}
        	}
    	}
    	//按首字母分类-----------------------------end
    	
    	return ret;
    }
    
    /**
     * Returns a TreeMap from first letter to rows, with rows kept in input order inside each
     * group. Rows with a null name, or with no letter from PinyinUtil, are left out of every group
     * and so vanish from the list.
     */
    private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> baseMenuDtoList){
    	Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = null;
    	if(Validators.isEmpty(baseMenuDtoList)){
    		firstLetter2BaseMenuDtoListMap = Collections.emptyMap();
    	}else{
    		firstLetter2BaseMenuDtoListMap = new TreeMap<String, List<BaseMenuDto>>();
    		for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
    			String name = null;
    			if(baseMenuDto instanceof ActivityMenuDto){
    				ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
    				name = activityMenuDto.getName();
    			}else if(baseMenuDto instanceof SelectionMenuDto){
    				SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
    				name = selectionMenuDto.getAccount().getRealName();
    			}else if(baseMenuDto instanceof SelectionAndActivityMenuDto){
    				SelectionAndActivityMenuDto selectionAndActivityMenuDto = (SelectionAndActivityMenuDto) baseMenuDto;
    				name = selectionAndActivityMenuDto.getAccount().getRealName();
    			}
    			
    			if(name != null){
    				// Converts the name to a pinyin initial, which lets names in Chinese
    				// characters be grouped by letter alongside Latin names.
    				String firstLetter = PinyinUtil.toPinyinUpperF(context, name);
    				if(firstLetter != null){
    					char ch = firstLetter.charAt(0);
    					// 65–90 and 97–122 are the ASCII ranges A–Z and a–z; anything else, such
    					// as a digit or symbol, is filed under "#".
    					if( !((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)) ){
    						firstLetter = "#";
    					}
    					
        				List<BaseMenuDto> bmd = firstLetter2BaseMenuDtoListMap.get(firstLetter);
                		if(bmd == null){
                			bmd = new ArrayList<BaseMenuDto>();
                			firstLetter2BaseMenuDtoListMap.put(firstLetter, bmd);
                		}
                		bmd.add(baseMenuDto);
    				}
    				
    			}
    		}
    	}
    	
    	return firstLetter2BaseMenuDtoListMap;
    }
}
