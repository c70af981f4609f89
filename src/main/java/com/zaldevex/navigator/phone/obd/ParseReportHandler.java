/*
 * SAX handler that turns one report message into a Report. Character data accumulates in builder,
 * which is cleared only when an SCT element starts. When SCT ends and cid names a fault or driving
 * report, the buffered text is entity-unescaped and parsed as HTML with jsoup to find the title
 * and, for driving reports, a heading kept as extra. It is then stored as the report content with
 * the type and the current time. getParseResult returns null unless such an SCT end was seen.
 */
package com.zaldevex.navigator.phone.obd;

import android.text.TextUtils;

import com.zaldevex.navigator.phone.data.Report;
import com.zaldevex.navigator.phone.utils.LogUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class ParseReportHandler extends DefaultHandler {
	public static final String TAG = "ParseMessageHandler";

	private Report report;
	/**
	 * Receives text from every characters callback, including text inside elements nested in SCT,
	 * from one SCT start until the next.
	 */
	StringBuilder builder = new StringBuilder();
	String name = "";
	/**
	 * Set by ParseCarMessage or ParseFaultMessage before the Report is built; the fault parser can
	 * set it to null.
	 */
	private  String reportTitle =""; 
	private String extra;
	private String cid;
	private int type; // 报告类型
	
	/**
	 * cid must be non-null, because endElement calls equals on it for every closing tag.
	 */
	public ParseReportHandler(int type, String cid) {
		this.cid = cid;
		this.type = type;
		LogUtil.debug(TAG, "ParseReportHandler start...");
	}

	public Report getParseResult() {
		return report;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		LogUtil.debug(TAG, "标签开始处清零qName" + qName);
		if (isMainNode(qName)) {
			name = qName;
			LogUtil.debug(TAG, "标签开始处的b标签名称" + qName);
			// Clearing on SCT start drops any text read before it, so the content is only the text
			// from the SCT start onward.
			builder.setLength(0);
		}
	}

	private boolean isMainNode(String node) {
		boolean result = "SCT".equals(node);
		if (result) {
			LogUtil.debug(TAG, "node : " + node);
		}
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length); 
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		LogUtil.debug(TAG, "标签的结束处");
		String message = "";
		LogUtil.debug(TAG, "标签结束处的qName" + qName);
        if (cid.equals("FAULTREPORTISSUE") && qName.equals("SCT")){	
        	// 当接收到的是故障报告，并且到SCT标签结束时，开始解析
        	LogUtil.debug(TAG, "开始解析故障报告的html");
      		message = builder.toString();
      		// &amp; is replaced last so double-escaped text decodes one level only. For example,
      		// "&amp;lt;" becomes "&lt;", whereas replacing &amp; first would turn it into "<".
      		message = message.replace("&apos;","'");
      		message = message.replace("&quot;","\"");
      		message = message.replace("&lt;","<");
      		message = message.replace("&gt;",">");
      		message = message.replace("&amp;","&");
      		ParseFaultMessage(message);
      		
      	} else if (cid.equals("DRIVENREPORTISSUE") && qName.equals("SCT")) {
      		// 这里是 行车报告 动态处理的 
      		LogUtil.debug(TAG, "开始解析车况报告了");
      		message = builder.toString();
      		message = message.replace("&apos;","'");
      		message = message.replace("&quot;","\"");
      		message = message.replace("&lt;","<");
      		message = message.replace("&gt;",">");
      		message = message.replace("&amp;","&");
      		System.out.println(message);
      		ParseCarMessage(message);
      	}
        
        // 生成报告结果
        if (!TextUtils.isEmpty(message)) {
    		// message stays empty for every closing tag except a matching SCT, so a Report is
    		// created only there, and a later matching SCT would replace it.
    		report = new Report();
    		report.setType(this.type);
    		report.setDate(System.currentTimeMillis());
    		report.setContent(message);
    		report.setTitle(reportTitle);
    		// Only driving reports carry extra, which is the h1 heading text found by
    		// ParseCarMessage.
    		if (type == ReportListActivity.REPORT_DRIVING_TYPE) { // 行车报告
    			report.setExtra(extra);
    		}
		}
	}

	/**
	 * 解析车况报告的html文件
	 * 
	 * @param html
	 */
	public void ParseCarMessage(String html) {
		LogUtil.debug(TAG, "开始解析车况报告的html文件");
		Document doc = Jsoup.parse(html);
		System.out.println(doc);
		// 标题
		String title = doc.head().getElementsByTag("title").text();
		Elements bodyElements = doc.getElementsByAttribute("body");
		LogUtil.debug(TAG, "Elements bodyElements:" + bodyElements);
		// div标签下有bd类的，
		Elements divs = doc.select("div.bd");
		System.out.println(divs);
		// 在bd下找h1标签，
		Elements headings = divs.select("h1");
		System.out.println(headings);
		// Elements.text joins the text of all matched elements with spaces, so several h1 headings
		// under div.bd become one string.
		String headingText = headings.text();// 在 函数结尾处 为extra变量赋值
		LogUtil.debug(TAG, "headingText:" + headingText);
		// 解析头部的文件
		Elements divs2 = doc.select("div.gztit");
		String tips = divs2.text(); // 映射标题--> reportTitle
		LogUtil.debug(TAG, "kkkkk" + "divs2:" + divs2);
		LogUtil.debug(TAG, "kkkkk" + "tips:" + tips);

		// 解析行车报告
		Elements tds = doc.select("td");
		String message = "";
		System.out.println(tds);
		if (tds != null) {
			for (Element td : tds) {
				message = message + td.text() + "\n";
			}
		}
		LogUtil.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@" + "解析车况报告后的文件是" + headingText);
		extra = headingText;
		reportTitle = tips;
		LogUtil.debug(TAG, "解析车况报告后的文件是" + reportTitle);
	}
	

	
	public void ParseFaultMessage(String html) {
		LogUtil.debug(TAG, "开始解析故障报告的html");
		int tablecount = 0;
		String tipMessage = "";
		String guzhangTitle = "";
		// 解析表格中的title，故障中表格中的内容
	    String Tablemessage = ""; 
	    Document doc= Jsoup.parse(html); 		  
	  	   
	  //  解析大标题（故障报告）
		Elements h1 = doc.select("h1.title");
		LogUtil.debug(TAG, " h1: " + h1);
		guzhangTitle = h1.text();
		LogUtil.debug(TAG, "kkktitle" + guzhangTitle);
		
	// 解析故障列表的标签名称个数及内容
		Elements divs = doc.select("div.gztit");
		int divcount = 0;
		List<String> dList = new ArrayList<String>();
		if (divs != null) {
			for (Element div : divs) {
			    dList.add(div.text());
			    divcount ++;
			}
			// The first div.gztit block becomes the report title; with none found, the title is
			// null.
			tipMessage = dList.isEmpty() ? null : dList.get(0); // 映射标题--> reportTitle
		}	
		LogUtil.debug(TAG, "故障解析中故障列表个数" + divcount);
		
	// 解析表的个数及内容
		Elements tables = doc.select("table.report-detail");
		List<String> tableList = new ArrayList<String>();
		if (tables != null) {
			for (Element table : tables) {
				tableList.add(table.text());
				tablecount ++;
			} 
		}
		 // 格式化
		for (int q=0; q<tablecount; q++){
		   // Tables pair with the title blocks after the first one. With blocks A, B, C and tables
		   // T1, T2, the result is "B\nT1C\nT2"; a table with no matching block gets an empty
		   // heading.
		   String divText = (q + 1 < dList.size()) ? dList.get(q + 1) : "";
		   Tablemessage = Tablemessage + divText + "\n" + tableList.get(q);
		}
		
		LogUtil.debug(TAG, "故障列表table的 个数" + tables.size());
		LogUtil.debug(TAG, "故障列表table中的数据是"+ tables.text());
		String guzhanglie1 =  divs.text();		
		LogUtil.debug(TAG, "故障列表1guzhanglie1" + guzhanglie1);
		  
		reportTitle = tipMessage;
	    LogUtil.debug(TAG, "解析完故障报告后的文件是" + reportTitle);		
	}
}
