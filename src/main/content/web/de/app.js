// Functions that the app calls on every page of the web content.

// The bottom of the page header in CSS pixels: the app shows the page title once it scrolls past.
function getHeaderBottom() {
  var header = document.getElementById('header');
  return header ? header.getBoundingClientRect().bottom + window.scrollY : null;
}

// Opens the accordion sections named in state ("1,3"), as kept by the app's accordion links.
function setAccordionState(state) {
  var open = String(state).split(',');
  var sections = document.getElementsByClassName('accordion');
  for (var i = 0; i < sections.length; i++) {
    sections[i].style.display = open.indexOf(String(i)) >= 0 ? 'block' : 'none';
  }
}

// The number of new items of RSS feed index (uicustom rssFeeds) next to its link.
function setRSSCount(index, count) {
  var badge = document.getElementById('rss' + index);
  if (badge) badge.textContent = count > 0 ? String(count) : '';
}

// The matchmaking pages. 0: not registered, 1: registered, e-mail not yet confirmed, 2: active.
function setMMState(state) {
  for (var i = 0; i < 3; i++) {
    var s = document.getElementById('state' + i);
    if (s) s.style.display = i == state ? 'block' : 'none';
  }
}
// The name as text; the headline comes HTML-escaped.
function setMMGreeting(name, headline) {
  document.getElementById('greeting').textContent = name;
  document.getElementById('headline').innerHTML = headline;
}
function setMMProfileImage(url) {
  var img = document.getElementById('photo');
  img.src = url;
  img.style.display = url ? 'inline' : 'none';
}
// The chosen filter text (HTML) of one key (and sub key) of the filter page.
function setMMFilterSelection(key, subKey, text) {
  var el = document.getElementById('filter_' + key + (subKey ? '_' + subKey : ''));
  if (el) el.innerHTML = text;
}
