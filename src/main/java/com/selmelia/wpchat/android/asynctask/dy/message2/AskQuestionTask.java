/*
 * Sends a student's question to the server over the socket. On a success reply it builds a local
 * Question from the reply together with the caller's own inputs. onHttpRequest first turns each
 * given picture path into bytes, then packs the text, picture bytes and sizes into one ask
 * message. It waits for the matching reply and maps each outcome to a Result: success, wrong reply
 * class, no reply, timeout or any other error.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;

import org.json.JSONObject;

public class AskQuestionTask extends MAbstractTask<Question>{

	public AskQuestionTask(Context context) {
		super(context);
	}

	@Override
	protected Result<Question> onHttpRequest(Object... params) {
		// Arguments are read by position: 0 user, 1 target account, 2 type id, 3 text, 4 picture
		// path list or null, 5 score, 6 account code, 7 question type, 8 target agency; index 4 is
		// handled below.
		LoginedUser loginedUser = (LoginedUser)params[0];
		String toAccountId = (String)params[1];
		String typeId =(String)params[2];
		String text =(String)params[3];
		Long score = (Long)params[5];
		String accountCode = (String)params[6];
		Integer type =(Integer)params[7];
		String toAgencyId = (String)params[8];
		
		List<Integer> picSizeList = null;
		List<byte[]> picList = null;
		int picNum =0;
		// With no path list, both lists stay null and picNum stays 0. One picture that cannot be
		// read aborts the whole task before anything is sent.
		if(params[4]!=null){
			List<String> fileNameList =(List<String>)params[4];
			picSizeList = new ArrayList<Integer>();
			picList = new ArrayList<byte[]>();
			for(String fileName : fileNameList){
				try {
					byte[] bytes;
					// A value starting with "http" is not fetched: the string itself is encoded as
					// UTF-8 and used as that picture's bytes, so its size is the string's byte
					// length.
					if (fileName.startsWith("http")) {
						bytes = StringUtils.getBytes(fileName, "UTF-8");
					} else {
						bytes = FileUtils.readFileToByteArray(new File(fileName));
					}
					// Sizes and byte arrays are appended together, so index i of picSizeList
					// describes index i of picList.
					picSizeList.add(bytes.length);
					picList.add(bytes);
					picNum++;
				} catch (Exception e) {
					LogUtils.error(e);
					return new Result<Question>(false,"图片读取失败");
				}
			}
		}
		
		Result<Question> result;
		try {
			FromStudentAskMessage fromStudentAskMessage = new FromStudentAskMessage(typeId, text, score, accountCode, picNum, picSizeList, picList, type,toAccountId,toAgencyId);
			fromStudentAskMessage.setMsgVersion((byte)0);
			AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(),
					fromStudentAskMessage);
			if(message!=null){
				if(message instanceof FromStudentAskRespMessage){
					FromStudentAskRespMessage retMessage = (FromStudentAskRespMessage)message;
					// Reply type 1 means accepted; any other type becomes a failure whose message
					// is that type as text, e.g. 3 becomes "3".
					if(1==retMessage.getType()){
						JSONObject retObj = new JSONObject(retMessage.getMessage());
						Question question =new Question();
						//id,picUrl,state,creationTime, expiredTime ,
						question.setId(retObj.getString("id"));
						question.setAccountId(loginedUser.getAccountId());
						question.setFromAccountId(loginedUser.getAccountId());
						question.setText(text);
						question.setPicCount(picNum);
						question.setPicUrl(retObj.getString("pic_url"));
						question.setState(0);
						question.setTypeId(typeId);
						question.setCreationTime(DateUtils.string2DateTime(retObj.getString("creation_time")));
						question.setExpiredTime(DateUtils.string2DateTime(retObj.getString("expired_time")));
						question.setType(type);
						question.setAccountCode(accountCode);
						question.setToAccountId(StringUtils.defaultIfEmpty(toAccountId,""));//针对老师
						question.setToAgencyId(StringUtils.defaultIfEmpty(toAgencyId,""));//针对机构
						// The value given at index 5 is stored as score for type 1 and as amount
						// for type 4; for any other type it is not stored on the Question.
						switch (type) {
						case 1:
							question.setScore(score);
							break;

						case 4:
							question.setAmount(score);
							break;

						}
						result = new Result<Question>(true,null,question);
					}else{
						result = new Result<Question>(false,String.valueOf(retMessage.getType()));
					}
				}else{
					result = new Result<Question>(false,"返回消息错误");
				}
			}else{
				result = new Result<Question>(false,"请求错误");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<Question>(false,"请求超时");
		} catch(Exception e){
			LogUtils.error(e);
			result = new Result<Question>(false,"请求异常");
		}
		return result;
	}

}
